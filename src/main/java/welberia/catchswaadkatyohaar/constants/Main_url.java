package welberia.catchswaadkatyohaar.constants;

public class Main_url {
   public static final String urll="https://rewards-service.example/CatchFestivalBonanzaWebService.asmx/";
}
