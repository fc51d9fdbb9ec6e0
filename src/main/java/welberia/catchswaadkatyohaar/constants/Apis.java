/*
 * Builds the full web-service endpoint URLs by appending each operation name to the shared base
 * address from Main_url. All values are computed once, when this class is first loaded, so a
 * change to the base address property after that point has no effect on them.
 */
package welberia.catchswaadkatyohaar.constants;

/**
 * Every constant is the base URL plus a method name with no separator added, so the base must
 * itself end with a slash for the name to form its own path segment.
 */
public class Apis {
    public static final String Register = Main_url.urll + "Register";
    public static final String InsertCoupon = Main_url.urll + "InsertCoupon";
    public static final String DisplayProfile = Main_url.urll + "DisplayProfile";
    public static final String UpdateProfile = Main_url.urll + "UpdateProfile";
    public static final String GetWelberiaClaim= Main_url.urll + "GetWelberiaClaim";
    public static final String GetCreditDebitCoupon= Main_url.urll + "GetCreditDebitCoupon";
    public static final String SalesConcern= Main_url.urll + "SalesConcern";
    public static final String ConcernType= Main_url.urll + "ConcernType";
    public static final String GetOrderHistory= Main_url.urll + "GetOrderHistory";
    public static final String OfferDetails= Main_url.urll + "OfferDetails";
    public static final String elasuntara= Main_url.urll + "elasuntara";
    public static final String Faq= Main_url.urll + "Faq";
    public static final String PinCodeDetails= Main_url.urll + "PinCodeDetails";
    public static final String Send_OTP= Main_url.urll + "Send_OTP";
    public static final String ValidateCoupon= Main_url.urll + "ValidateCoupon";
    public static final String Product1= Main_url.urll + "Product1";
    public static final String TearmsOfUse= Main_url.urll + "TearmsOfUse";
    public static final String GetCatchDayRegistrationCouponWiseDetails= Main_url.urll + "GetCatchDayRegistrationCouponWiseDetails";
}
