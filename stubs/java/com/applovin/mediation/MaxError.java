// Stand-in for MAX's error.
package com.applovin.mediation;

public class MaxError {}
