/*
 * JSON scalar node wrapping a non-null Boolean, Number or String, with accessors that convert
 * between these forms. Equality and hashing compare numbers by value rather than by Java type.
 * Integral values compare as longs or BigIntegers, two BigDecimals compare by compareTo, and other
 * numbers compare as doubles. hashCode gives whole-valued numbers the long hash, so values that
 * are equal also hash alike.
 */
package unnamed;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Objects;

public final class JsonPrimitive extends JsonNode {
   public final Serializable value;

   public JsonPrimitive(Boolean value) {
      this.value = (Boolean)Objects.requireNonNull(value);
   }

   public JsonPrimitive(Number value) {
      this.value = (Number)Objects.requireNonNull(value);
   }

   public JsonPrimitive(String value) {
      this.value = (String)Objects.requireNonNull(value);
   }

   /**
    * Only BigInteger, Long, Integer, Short and Byte count as integral; BigDecimal, Double, Float
    * and strings do not.
    */
   public static boolean isIntegral(JsonPrimitive primitive) {
      Serializable raw = primitive.value;
      boolean isNumber = raw instanceof Number;
      boolean integral = false;
      if (isNumber) {
         raw = primitive.value;
         if (raw instanceof BigInteger || raw instanceof Long || raw instanceof Integer || raw instanceof Short || raw instanceof Byte) {
            integral = true;
         }
      }

      return integral;
   }

   @Override
   public final String getAsString() {
      Serializable raw = this.value;
      if (raw instanceof String) {
         return (String)raw;
      } else if (raw instanceof Number) {
         return this.getAsNumber().toString();
      } else if (raw instanceof Boolean) {
         return ((Boolean)raw).toString();
      } else {
         StringBuilder message = new StringBuilder("Unexpected value type: ");
         message.append(raw.getClass());
         throw new AssertionError(message.toString());
      }
   }

   public final BigInteger getAsBigInteger() {
      Serializable raw = this.value;
      // A BigInteger is returned as is, and other integral types widen through longValue. Anything
      // else is parsed from its text, so "12" yields 12, while a Double 1.5 gives "1.5", which is
      // not an integer and is rejected.
      if (raw instanceof BigInteger) {
         return (BigInteger)this.value;
      } else if (isIntegral(this)) {
         return BigInteger.valueOf(this.getAsNumber().longValue());
      } else {
         String text = this.getAsString();
         NumberParsing.checkNumber(text);
         return new BigInteger(text);
      }
   }

   @Override
   public final boolean equals(Object obj) {
      if (this == obj) {
         return true;
      } else if (obj != null && JsonPrimitive.class == obj.getClass()) {
         JsonPrimitive other = (JsonPrimitive)obj;
         Serializable otherValue = other.value;
         Serializable ownValue = this.value;
         // A null value equals only another null value.
         if (ownValue == null) {
            if (otherValue == null) {
               return true;
            } else {
               return false;
            }
         } else if (isIntegral(this) && isIntegral(other)) {
            // Integer 7 and Long 7 compare equal as longs; if either side is a BigInteger, both
            // are widened to BigInteger instead.
            if (!(ownValue instanceof BigInteger) && !(otherValue instanceof BigInteger)) {
               if (this.getAsNumber().longValue() == other.getAsNumber().longValue()) {
                  return true;
               }

               return false;
            } else {
               return this.getAsBigInteger().equals(other.getAsBigInteger());
            }
         } else if (ownValue instanceof Number && otherValue instanceof Number) {
            // compareTo ignores scale, so 1.0 and 1.00 are equal here.
            if (ownValue instanceof BigDecimal && otherValue instanceof BigDecimal) {
               BigDecimal left;
               if (ownValue instanceof BigDecimal) {
                  left = (BigDecimal)ownValue;
               } else {
                  left = NumberParsing.parseBigDecimal(this.getAsString());
               }

               BigDecimal right;
               if (otherValue instanceof BigDecimal) {
                  right = (BigDecimal)otherValue;
               } else {
                  right = NumberParsing.parseBigDecimal(other.getAsString());
               }

               return left.compareTo(right) == 0;
            } else {
               // Other number pairs, such as Integer 5 and Double 5.0, compare as doubles, and two
               // NaNs count as equal.
               double ownDouble = this.getAsDouble();
               double otherDouble = other.getAsDouble();
               if (ownDouble != otherDouble && (!Double.isNaN(ownDouble) || !Double.isNaN(otherDouble))) {
                  return false;
               } else {
                  return true;
               }
            }
         } else {
            // All remaining pairs use the wrapped values' own equals, so the number 1 and the
            // string "1" differ.
            return ownValue.equals(otherValue);
         }
      } else {
         return false;
      }
   }

   @Override
   public final int hashCode() {
      Serializable raw = this.value;
      if (raw == null) {
         return 31;
      } else {
         double asDouble;
         long asLong;
         // Whole-valued numbers take the long hash, so Integer 5 and Double 5.0, which equals
         // treats as equal, hash alike; a fraction such as 2.5 uses the double hash.
         if (isIntegral(this)) {
            asDouble = this.getAsNumber().doubleValue();
            asLong = (long)asDouble;
            if (asDouble == (double)asLong) {
               return Long.hashCode(asLong);
            } else {
               return Double.hashCode(asDouble);
            }
         } else if (raw instanceof Number) {
            asDouble = this.getAsNumber().doubleValue();
            asLong = (long)asDouble;
            if (asDouble == (double)asLong) {
               return Long.hashCode(asLong);
            } else {
               return Double.hashCode(asDouble);
            }
         } else {
            return raw.hashCode();
         }
      }
   }

   public final boolean getAsBoolean() {
      Serializable raw = this.value;
      // Other values are read through their string form, so only text equal to "true", ignoring
      // case, gives true; the number 1 gives false.
      return raw instanceof Boolean ? (Boolean)raw : Boolean.parseBoolean(this.getAsString());
   }

   public final double getAsDouble() {
      boolean isNumber;
      // Strings go through Double.parseDouble, which throws NumberFormatException on non-numeric
      // text.
      if (this.value instanceof Number) {
         isNumber = true;
      } else {
         isNumber = false;
      }

      String text;
      if (isNumber) {
         return this.getAsNumber().doubleValue();
      } else {
         text = this.getAsString();
         return Double.parseDouble(text);
      }
   }

   public final Number getAsNumber() {
      Serializable raw = this.value;
      // A string is wrapped in a new LazyNumber on each call, while a Boolean reaches
      // TypeChecks.fail instead.
      if (raw instanceof Number) {
         return (Number)raw;
      } else {
         Object number;
         if (raw instanceof String) {
            number = new LazyNumber((String)raw);
         } else {
            TypeChecks.fail("Primitive is neither a number nor a string");
            number = null;
         }

         return (Number)number;
      }
   }
}
