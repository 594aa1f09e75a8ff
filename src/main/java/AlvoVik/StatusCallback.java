package AlvoVik;

/**
 * Listener for requests whose only outcome is success or failure.
 */
public interface StatusCallback extends ResultListener {


  /*
   * Callback for requests that return no data.
   *
   * @param success whether the request succeeded.
   */
  public void onComplete(boolean success);
}
