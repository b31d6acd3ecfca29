package unnamed;

/**
 * Enum constant body; passes null as the third super argument.
 */
final class JsonDeserializer$1 extends JsonDeserializer {
    JsonDeserializer$1(String name, int ordinal) {
        super(name, ordinal, null);
    }
}
