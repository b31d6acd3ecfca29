package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

/**
 * Parses JSON sources into a {@link JsonElement} tree.
 * 
 */
public final class JsonSourceParser
{
   /**
    * Returns Json read from the source. The source is read leniently; its previous leniency is
    * restored afterwards.
    * 
    * @throws JsonParseException if parsing runs out of stack or memory
    */
   public JsonElement parse(JsonReader source) throws JsonIOException, JsonSyntaxException {
      // The caller's leniency is saved here so the finally block can restore it even when parsing
      // throws.
      boolean lenient = source.p();
      source.setLenient(true);
      try {
         return Streams.parse(source);
      }
      catch (StackOverflowError e) {
         throw new JsonParseException("Failed parsing JSON source: " + source + " to Json", e);
      }
      catch (OutOfMemoryError e) {
         throw new JsonParseException("Failed parsing JSON source: " + source + " to Json", e);
      }
      finally {
         source.setLenient(lenient);
      }
   }

   /**
    * Returns Json from the Reader.
    * 
    * @throws JsonSyntaxException if reader is <i>not</i> in proper JSON format.
    * @throws JsonIOException if there is some input/output issue
    */
   public JsonElement parse(Reader json) throws JsonIOException, JsonSyntaxException {
      try {
         JsonReader jsonReader = new JsonReader(json);
         JsonElement element = parse(jsonReader);
         // For a non-j() element, extra content after the first value counts as a syntax error
         // rather than being ignored.
         if (!element.j()) {
            if (jsonReader.f() != JsonToken.END_DOCUMENT) {
               throw new JsonSyntaxException("Did not consume the entire document.");
            }
         }
         return element;
      }
      catch (MalformedJsonException e) {
         throw new JsonSyntaxException(e);
      }
      catch (IOException e) {
         throw new JsonIOException(e);
      }
      catch (NumberFormatException e) {
         throw new JsonSyntaxException(e);
      }
   }

   /**
    * Returns Json for the string.
    * 
    * @throws JsonSyntaxException if the string is <i>not</i> in proper JSON format.
    */
   public JsonElement parse(String json) throws JsonSyntaxException {
      return parse(new StringReader(json));
   }

}
