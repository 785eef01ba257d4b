/*
 * Declares an empty final class with no fields or methods.
 */
package seltetec.tilepark;

public final class BillingActivity$$ExternalSyntheticBackport0 {
}
