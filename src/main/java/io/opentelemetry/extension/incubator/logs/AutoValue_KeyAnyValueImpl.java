/*
 * Immutable pair of a non-null key and AnyValue, with value-based equality against any
 * KeyAnyValueImpl and a field-mixing hash.
 */
package io.opentelemetry.extension.incubator.logs;

final class AutoValue_KeyAnyValueImpl extends KeyAnyValueImpl {

  private final String key;

  private final AnyValue<?> anyValue;

  AutoValue_KeyAnyValueImpl(
      String key,
      AnyValue<?> anyValue) {
    // Both fields are rejected when null at construction, so equals, hashCode and toString can use
    // them without null checks.
    if (key == null) {
      throw new NullPointerException("Null key");
    }
    this.key = key;
    if (anyValue == null) {
      throw new NullPointerException("Null anyValue");
    }
    this.anyValue = anyValue;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public AnyValue<?> getAnyValue() {
    return anyValue;
  }

  @Override
  public String toString() {
    return "KeyAnyValueImpl{"
        + "key=" + key + ", "
        + "anyValue=" + anyValue
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares through the getters, so any KeyAnyValueImpl with an equal key and value counts as
    // equal, whatever its concrete class.
    if (o instanceof KeyAnyValueImpl) {
      KeyAnyValueImpl that = (KeyAnyValueImpl) o;
      return this.key.equals(that.getKey())
          && this.anyValue.equals(that.getAnyValue());
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in order by multiplying by 1000003 and then XOR-ing each field's hash.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= key.hashCode();
    h$ *= 1000003;
    h$ ^= anyValue.hashCode();
    return h$;
  }

}
