package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link JsonItem} that represents an array
 * of elements.
 */
public final class JsonArrayValue extends JsonItem implements Iterable<JsonItem>{

  private final List<JsonItem> elements;

  /**
   * Creates a JSON array value without any elements.
   */
  public JsonArrayValue(){
  	this.elements = new ArrayList<JsonItem>();
  }
  
  /**
   * Every scalar getter works only when the array has exactly one element and returns that
   * element's value; with zero or two or more elements it throws IllegalStateException.
   */
  @Override
  public Number getAsNumber() {
    if (elements.size() == 1) {
      return elements.get(0).getAsNumber();
    }
    throw new IllegalStateException();
  }

  /**
   * Adds a single {@link JsonItem} to the end
   * of this {@link JsonArrayValue}.
   * @param element - the element to add, which might be {@code null},
   * in which case {@link ElementConstants#NULL} will be added.
   */
  public void add(JsonItem element){
    // A null is stored as ElementConstants.NULL, so the list never holds Java null and iteration
    // needs no null checks.
    if (element == null){
      element = ElementConstants.NULL;
    }
    elements.add(element);
  }
  
  @Override
  public String getAsString() {
    if (elements.size() == 1) {
      return elements.get(0).getAsString();
    }
    throw new IllegalStateException();
  }

  @Override
  public double getAsDouble() {
    if (elements.size() == 1) {
      return elements.get(0).getAsDouble();
    }
    throw new IllegalStateException();
  }

  @Override
  public long getAsLong() {
    if (elements.size() == 1) {
      return elements.get(0).getAsLong();
    }
    throw new IllegalStateException();
  }

  @Override
  public int getAsInt() {
    if (elements.size() == 1) {
      return elements.get(0).getAsInt();
    }
    throw new IllegalStateException();
  }

  /**
   * Equal when the element lists are equal in order; hashCode uses the same list, so the two stay
   * consistent.
   */
  @Override
  public boolean equals(Object obj) {
    if ((obj == this)
        || ((obj instanceof JsonArrayValue)
            && ((JsonArrayValue)obj).elements.equals(elements))) {
      return true;
    }
    return false;
  }

  @Override
  public boolean getAsBoolean() {
    if (elements.size() == 1) {
      return elements.get(0).getAsBoolean();
    }
    throw new IllegalStateException();
  }
  
  @Override
  public int hashCode() {
    return elements.hashCode();
  }

public Iterator<JsonItem> iterator() {
	return elements.iterator();
}
}
