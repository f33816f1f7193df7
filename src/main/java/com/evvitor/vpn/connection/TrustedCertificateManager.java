package com.evvitor.vpn.connection;

/**
 * Trusted (CA) certificates of the VPN connections. UserCertificateManager names its log tag
 * after this class.
 */
public class TrustedCertificateManager {
}
