/*
 * Supplies the service base URL, overridable through the rewards.url system property.
 */
package welberia.catchswaadkatyohaar.constants;

public class Main_url {
   public static final String urll=System.getProperty("rewards.url", "https://rewards-service.example/CatchFestivalBonanzaWebService.asmx/");
}
