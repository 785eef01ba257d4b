// Stand-in for DT's impression data.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {}
