// Stand-in for DT's error codes; the stand-in never fails.
package com.fyber.inneractive.sdk.external;

public enum InneractiveErrorCode {}
