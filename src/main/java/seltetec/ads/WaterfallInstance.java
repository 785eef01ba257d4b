package seltetec.ads;

/**
 * One direct network ad unit of the waterfall, priced by its eCPM (per thousand impressions).
 */
public class WaterfallInstance {
    public enum NETWORK { DT, GAM, ADMOB, INMOBI, LIFTOFF }

    public NETWORK network;
    public String adUnit;
    public double eCPM;
}
