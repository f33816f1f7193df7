// Stand-in for the FDSdk fraud-detection library's fraudect.sdk.global.TrackerType.
package fraudect.sdk.global;

public enum TrackerType {
    AppsFlyer
}
