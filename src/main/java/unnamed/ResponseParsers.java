/*
 * Turns raw response strings into response beans: each parser builds a JSONObject from the string
 * and hands it to the matching bean constructor. Any Exception from either step is printed and
 * turned into a null result, so callers must test for null rather than catch. The shared constants
 * hold no fields, so one instance serves every request; the variants parser is a class instead,
 * because each instance carries the product id its bean needs.
 */
package unnamed;

import org.json.JSONObject;

import print.io.beans.Address;
import print.io.beans.response.ConvertedCurrencyResponse;
import print.io.beans.response.CountriesResponse;
import print.io.beans.response.CurrenciesResponse;
import print.io.beans.response.PaymentValidationResponse;
import print.io.beans.response.PlaceOrderResponse;
import print.io.beans.response.PriceEstimateResponse;
import print.io.beans.response.ProductBuildInfoResponse;
import print.io.beans.response.ProductVariantsResponse;
import print.io.beans.response.ProductsResponse;
import print.io.beans.response.ShipPriceEstimateResponse;
import print.io.beans.response.ShippingPricesResponse;
import print.io.beans.response.UserInfoResponse;
import print.io.beans.response.ValidateAddressResponse;
import print.io.beans.response.VersionResponse;

public class ResponseParsers {
   
   /**
    * Products listing; a string that is not a JSON object, or one the ProductsResponse constructor
    * rejects, gives null.
    */
   public static final StringResolver<ProductsResponse> productsParser = new StringResolver<ProductsResponse>() {
      
      @Override
      public ProductsResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ProductsResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * The try block also covers the ProductBuildInfoResponse constructor, so anything it throws
    * becomes null as well.
    */
   public static final StringResolver<ProductBuildInfoResponse> productBuildInfoParser = new StringResolver<ProductBuildInfoResponse>() {
      
      @Override
      public ProductBuildInfoResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ProductBuildInfoResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * The stack trace goes to standard error, and the null return is the only sign of failure a
    * caller of this parser gets.
    */
   public static final StringResolver<ShipPriceEstimateResponse> shipPriceEstimateParser = new StringResolver<ShipPriceEstimateResponse>() {
      
      @Override
      public ShipPriceEstimateResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ShipPriceEstimateResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * A top level that is a JSON array rather than an object also fails in the JSONObject
    * constructor and ends in null.
    */
   public static final StringResolver<CountriesResponse> countriesParser = new StringResolver<CountriesResponse>() {
      
      @Override
      public CountriesResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new CountriesResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * The same parse-then-construct pattern, for CurrenciesResponse; there is no partial result,
    * only a full bean or null.
    */
   public static final StringResolver<CurrenciesResponse> currenciesParser = new StringResolver<CurrenciesResponse>() {
      
      @Override
      public CurrenciesResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new CurrenciesResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * Parses a ConvertedCurrencyResponse; null covers both unreadable JSON and a bean constructor
    * failure, which callers cannot tell apart.
    */
   public static final StringResolver<ConvertedCurrencyResponse> convertedCurrencyParser = new StringResolver<ConvertedCurrencyResponse>() {
      
      @Override
      public ConvertedCurrencyResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ConvertedCurrencyResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * Address validation result; a null here means the response could not be read, not that the
    * address was judged invalid.
    */
   public static final StringResolver<ValidateAddressResponse> validateAddressParser = new StringResolver<ValidateAddressResponse>() {
      
      @Override
      public ValidateAddressResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ValidateAddressResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * Payment validation result; as with the address parser, null signals a parse failure rather
    * than a rejected payment.
    */
   public static final StringResolver<PaymentValidationResponse> paymentValidationParser = new StringResolver<PaymentValidationResponse>() {
      
      @Override
      public PaymentValidationResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new PaymentValidationResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * Parses a PriceEstimateResponse; returns null on any Exception from the parse or the bean
    * constructor.
    */
   public static final StringResolver<PriceEstimateResponse> priceEstimateParser = new StringResolver<PriceEstimateResponse>() {
      
      @Override
      public PriceEstimateResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new PriceEstimateResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * User info is parsed the same way; a failure is printed and never propagated.
    */
   public static final StringResolver<UserInfoResponse> userInfoParser = new StringResolver<UserInfoResponse>() {
      
      @Override
      public UserInfoResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new UserInfoResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * Shipping prices parser; any Exception while building ShippingPricesResponse yields null.
    */
   public static final StringResolver<ShippingPricesResponse> shippingPricesParser = new StringResolver<ShippingPricesResponse>() {
      
      @Override
      public ShippingPricesResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ShippingPricesResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * Order placement response; because failures become null, callers must check the result before
    * reading order details.
    */
   public static final StringResolver<PlaceOrderResponse> placeOrderParser = new StringResolver<PlaceOrderResponse>() {
      
      @Override
      public PlaceOrderResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new PlaceOrderResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /**
    * VersionResponse parser, with the same null-on-failure rule as the others.
    */
   public static final StringResolver<VersionResponse> versionParser = new StringResolver<VersionResponse>() {
      
      @Override
      public VersionResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new VersionResponse(json);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };
   
   /**
    * Parses the address a place lookup gives. Malformed input yields null.
    */
   public static final StringResolver<Address> addressParser = new StringResolver<Address>() {
      
      @Override
      public Address resolve(String response) {
         try {
            // The JSONObject is built inline here, but the try block still covers both the parse
            // and the Address constructor.
            return new Address(new JSONObject(response));
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   };

   /* =========================== product variants parser */ 
   public static class ProductVariantsParser implements StringResolver<ProductVariantsResponse> {
      
      /**
       * Passed to every ProductVariantsResponse this instance builds, so each response gets the id
       * the parser was created with.
       */
      private int productId;
      
      public ProductVariantsParser(int productId) {
         this.productId = productId;
      }
      
      /**
       * Null on any Exception, like the shared parsers.
       */
      @Override
      public ProductVariantsResponse resolve(String response) {
         try {
            JSONObject json = new JSONObject(response);
            return new ProductVariantsResponse(json, productId);
         } catch (Exception e) {
            e.printStackTrace();
            return null;
         }
      }
   }
}
