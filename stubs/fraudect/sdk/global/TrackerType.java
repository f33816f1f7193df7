// Stand-in for the FDSdk fraud-detection library's fraudect.sdk.global.TrackerType: the tracker
// it pairs with.
package fraudect.sdk.global;

public enum TrackerType {
    AppsFlyer
}
