/*
 * Five shared instances act as constants compared by reference; accepts refuses every canvas
 * unless a subclass overrides it, which the protected constructor allows.
 */
package unnamed;

public class Policy
{
  public static final Policy ANY = new Policy();
  public static final Policy NONE = new Policy();
  public static final Policy OWNER = new Policy();
  public static final Policy ADMIN = new Policy();
  public static final Policy MEMBER = new Policy();

  protected Policy()
  {
  }

  public boolean accepts(DisplayCanvas canvas)
  {
    return false;
  }
}
