package app.res;

public abstract class ResourceIds {

    /**
     * adjacentResourceId is exactly one more than resourceId.
     */
    public static final int resourceId = 2131951929;
    public static final int adjacentResourceId = 2131951930;

    public static final int otherResourceId = 2131953227;

}
