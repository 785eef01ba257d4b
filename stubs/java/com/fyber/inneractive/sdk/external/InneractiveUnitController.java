// Stand-in for DT's unit controller.
package com.fyber.inneractive.sdk.external;

public class InneractiveUnitController {
    InneractiveAdSpot spot;
    public enum AdDisplayError {}
}
