package unnamed;

/**
 * The selected object and the acting unit, with the marker objects whose sprites are drawn over
 * them.
 */
public final class Selection
{
  public static GameObject target;
  public static GameObject targetMarker;
  public static GameObject actor;
  public static GameObject actorMarker;
}
