package unnamed;

/**
 * Enum constant body; passes null as the third super argument.
 */
final class JsonDeserializer$2 extends JsonDeserializer {
    JsonDeserializer$2(String name, int ordinal) {
        super(name, ordinal, null);
    }
}
