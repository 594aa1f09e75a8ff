package AlvoVik;

/**
 * Listener reporting request success separately from whether the checked value was correct.
 */
public interface StringCallback extends ResultListener {


  /*
   * Callback for requests that return a string.
   *
   * @param success is whether the request completed without error.
   * @param correctValue is whether the checked value was correct.
   * @param valueReturned is the string returned by the request.
   */
  public void onResult(boolean success, boolean correctValue, String valueReturned);
}
