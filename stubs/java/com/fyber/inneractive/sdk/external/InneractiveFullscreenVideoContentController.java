// Stand-in for DT's fullscreen video content controller.
package com.fyber.inneractive.sdk.external;

public class InneractiveFullscreenVideoContentController {}
