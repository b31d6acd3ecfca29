package unnamed;

import java.math.BigInteger;

/**
 * Holds a Boolean, Number or String; a Character is stored as a one-letter String.
 */
public final class PrimitiveValue extends kmlz {

    private static final Class<?>[] primitiveTypes = new Class<?>[] {
        int.class, long.class, short.class, float.class, double.class,
        byte.class, boolean.class, char.class,
        Integer.class, Long.class, Short.class, Float.class, Double.class,
        Byte.class, Boolean.class, Character.class, };
	
    private Object value;

    public PrimitiveValue(Boolean bool) {
        setValue(bool);
    }

    public PrimitiveValue(Number number) {
        setValue(number);
    }

    PrimitiveValue(Object primitive) {
        setValue(primitive);
    }

    public PrimitiveValue(String string) {
        setValue(string);
    }

    private static boolean isIntegral(PrimitiveValue primitive) {
        if (primitive.value instanceof Number) {
            Number num = (Number) primitive.value;
            // BigInteger counts as integral, so it is compared and hashed through longValue, which
            // can lose the high bits of large values.
            return num instanceof BigInteger || num instanceof Long || num instanceof Integer
                    || num instanceof Short || num instanceof Byte;
        }
        return false;
    }

    private static boolean isSupportedType(Object obj) {
        if (!(obj instanceof String)) {

            Class<?> classOfPrimitive = obj.getClass();
            for (Class<?> standardPrimitive : primitiveTypes) {
                if (standardPrimitive.isAssignableFrom(classOfPrimitive)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
	public Number a() {
        // A string value is exposed as a LazyNumber, so it is only parsed when a numeric value is
        // read.
        return value instanceof String ? new LazyNumber((String) value) : (Number) value;
    }

    void setValue(Object primitive) {
        if (primitive instanceof Character) {
            char c = ((Character) primitive).charValue();
            this.value = String.valueOf(c);
        } else {
            // Anything other than a Number, String, Boolean or boxed primitive fails this check.
            lrrj.a(primitive instanceof Number || isSupportedType(primitive));
            this.value = primitive;
        }
    }

    @Override
	public String b() {
        if (isNumber()) {
            return a().toString();
        } else if (isBoolean()) {
            return n().toString();
        } else {
            return (String) value;
        }
    }

    @Override
	public double c() {
        // A non-numeric value is parsed from its string form, so "1.5" gives 1.5 and "abc" throws
        // NumberFormatException.
        return isNumber() ? a().doubleValue() : Double.parseDouble(b());
    }

    @Override
	public long d() {
        return isNumber() ? a().longValue() : Long.parseLong(b());
    }

    @Override
	public int e() {
        return isNumber() ? a().intValue() : Integer.parseInt(b());
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        PrimitiveValue other = (PrimitiveValue) obj;
        if (value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (isIntegral(this) && isIntegral(other)) {
            return a().longValue() == other.a().longValue();
        } else if (value instanceof Number && other.value instanceof Number) {
            double a = a().doubleValue();
            double b = other.a().doubleValue();
            // Mixed numbers compare as doubles, and two NaN values count as equal, unlike the ==
            // operator.
            return a == b || Double.isNaN(a) && Double.isNaN(b);
        } else {
            return value.equals(other.value);
        }
        return true;
    }

    @Override
	public boolean f() {
        return isBoolean() ? n() : Boolean.parseBoolean(b());
    }

    @Override
	public int hashCode() {
        if (value == null) {
            return 31;
        }

        if (isIntegral(this)) {
            long value = a().longValue();
            // The hash folds a long the way Long.hashCode does, so equal integral values of
            // different types hash the same, matching equals.
            return (int)(value ^ (value >>> 32));
        }
        if (value instanceof Number) {
            long value = Double.doubleToLongBits(a().doubleValue());
            return (int)(value ^ (value >>> 32));
        }
        return value.hashCode();
    }

    @Override
	Boolean n() {
        return (Boolean) value;
    }

    public boolean isBoolean() {
        return value instanceof Boolean;
    }

    public boolean isNumber() {
        return value instanceof Number;
    }

    public boolean isString() {
        return value instanceof String;
    }
	
}
