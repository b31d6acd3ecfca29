package unnamed;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Adapts maps to objects.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public final class MapTypeAdapterFactory implements TypeAdapterFactory
{

	private final ConstructorConstructor constructorConstructor;
	private final boolean complexMapKeySerialization;

	public MapTypeAdapterFactory(ConstructorConstructor constructorConstructor, boolean complexMapKeySerialization) {
		this.constructorConstructor = constructorConstructor;
		this.complexMapKeySerialization = complexMapKeySerialization;
	}

	// Boolean keys use a string-aware adapter because object keys arrive as names promoted to
	// string values, e.g. "true".
	private TypeAdapter<?> getPrimitiveSafeAdapter(Gson context, Type type) {
		if (type == boolean.class || type == Boolean.class)
			return TypeAdapters.BOOLEAN_AS_STRING;

		return context.getAdapter(TypeToken.get(type));
	}

	@Override
	public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
		Type t = type.getType();

		// Returns null for non-Map types so Gson moves on to the next factory.
		if (!Map.class.isAssignableFrom(type.getRawType()))
			return null;

		// Index 0 is the key type and index 1 is the value type.
		Type[] mapGenericTypes = $Gson$Types.getMapKeyAndValueTypes(t, $Gson$Types.getRawType(t));

		TypeAdapter<?> keyAdapter = getPrimitiveSafeAdapter(gson, mapGenericTypes[0]);
		TypeAdapter<?> valueAdapter = gson.getAdapter(TypeToken.get(mapGenericTypes[1]));
		ObjectConstructor<T> constructor = constructorConstructor.get(type);

		TypeAdapter<T> result = new MapTypeAdapter(gson, mapGenericTypes[0], keyAdapter, mapGenericTypes[1], valueAdapter, constructor);
		return result;
	}

	final class MapTypeAdapter<K, V> extends TypeAdapter<Map<K, V>>
	{
		private final TypeAdapter<K> keyAdapter;
		private final TypeAdapter<V> valueAdapter;
		private final ObjectConstructor<? extends Map<K, V>> mapConstructor;

		public MapTypeAdapter(Gson context, Type keyType, TypeAdapter<K> keyTypeAdapter, Type valueType,
				TypeAdapter<V> valueTypeAdapter, ObjectConstructor<? extends Map<K, V>> mapConstructor) {
			// The wrappers let a key or value be written with its runtime type instead of the
			// declared one.
			this.keyAdapter = new TypeAdapterRuntimeTypeWrapper<K>(context, keyTypeAdapter, keyType);
			this.valueAdapter = new TypeAdapterRuntimeTypeWrapper<V>(context, valueTypeAdapter, valueType);
			this.mapConstructor = mapConstructor;
		}

		/**
		 * Turns a primitive key into an object name, e.g. number 1.5 gives "1.5" and JSON null
		 * gives "null". Array and object keys never reach here because they force the array form.
		 */
		private String getMapKeyString(JsonElement keyElement) {
			if (keyElement.isJsonPrimitive()) {
				JsonPrimitive primitive = keyElement.getAsJsonPrimitive();
				if (primitive.isNumber()) {
					return String.valueOf(primitive.getAsNumber());
				} else if (primitive.isBoolean()) {
					return Boolean.toString(primitive.getAsBoolean());
				} else if (primitive.isString()) {
					return primitive.getAsString();
				} else {
					throw new AssertionError();
				}
			} else if (keyElement.isJsonNull()) {
				return "null";
			} else {
				throw new AssertionError();
			}
		}

		/**
		 * Accepts two shapes: an array of [key, value] pairs, or an object whose names are read as
		 * keys. JSON null gives a null map.
		 */
		@Override
		public Map<K, V> read(JsonReader reader) throws IOException {
			JsonToken peek = reader.peek();
			if (peek == JsonToken.NULL) {
				reader.nextNull();
				return null;
			}

			Map<K, V> map = mapConstructor.construct();
			if (peek == JsonToken.BEGIN_ARRAY) {
				reader.beginArray();
				while (reader.hasNext()) {
					reader.beginArray();
					K key = keyAdapter.read(reader);
					V value = valueAdapter.read(reader);
					// A duplicate key throws only if the earlier value was non-null; otherwise the
					// later value replaces it.
					V replaced = map.put(key, value);
					if (replaced != null) {
						throw new JsonSyntaxException("duplicate key: " + key);
					}
					reader.endArray();
				}
				reader.endArray();
			} else {
				reader.beginObject();
				while (reader.hasNext()) {
					JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
					K key = keyAdapter.read(reader);
					V value = valueAdapter.read(reader);
					V replaced = map.put(key, value);
					if (replaced != null) {
						throw new JsonSyntaxException("duplicate key: " + key);
					}
				}
				reader.endObject();
			}
			return map;
		}

		@Override
		public void write(JsonWriter writer, Map<K, V> map) throws IOException {
			if (map == null) {
				writer.nullValue();
				return;
			}

			// Keys are written with String.valueOf, so a null key becomes "null".
			if (!complexMapKeySerialization) {
				writer.beginObject();
				for (Map.Entry<K, V> entry : map.entrySet()) {
					writer.name(String.valueOf(entry.getKey()));
					valueAdapter.write(writer, entry.getValue());
				}
				writer.endObject();
			} else {
				// Every key is turned into a tree before anything is written, since one array or
				// object key switches the whole map to the pair-array form. For example, key [1,2]
				// with value "a" is written as [[[1,2],"a"]].
				boolean hasComplexKeys = false;
				// keys and values stay index-aligned in entry order.
				List<JsonElement> keys = new ArrayList<JsonElement>(map.size());
				List<V> values = new ArrayList<V>(map.size());

				for (Map.Entry<K, V> entry : map.entrySet()) {
					JsonElement keyElement = keyAdapter.toJsonTree(entry.getKey());
					keys.add(keyElement);
					values.add(entry.getValue());
					hasComplexKeys |= keyElement.isJsonArray() || keyElement.isJsonObject();
				}

				if (hasComplexKeys) {
					writer.beginArray();
					for (int i = 0; i < keys.size(); i++) {
						writer.beginArray();
						Streams.write(keys.get(i), writer);
						valueAdapter.write(writer, values.get(i));
						writer.endArray();
					}
					writer.endArray();
				} else {
					writer.beginObject();
					for (int i = 0; i < keys.size(); i++) {
						writer.name(getMapKeyString(keys.get(i)));
						valueAdapter.write(writer, values.get(i));
					}
					writer.endObject();
				}
			}
		}
	}

	/**
	 * Replaces a field with it's equivalent JSON representation.
	 */
	static abstract class BoundField
	{
		/**
		 * name is the JSON name; the flags say whether the field is written and read.
		 */
		final String name;
		final boolean serialized;
		final boolean deserialized;

		protected BoundField(String name, boolean serialized, boolean deserialized) {
			this.name = name;
			this.serialized = serialized;
			this.deserialized = deserialized;
		}

		abstract void writeField(TypeAdapters writer, Object value) throws IOException, IllegalAccessException;

		abstract void readField(JsonReader reader, Object target) throws IOException, IllegalAccessException;

	}

}
