package oracle.opatch.opatchsdk;

/**
 * Stand-in for a patch of the patching SDK, which can't be had: a patch known by its id.
 */
public class OPatchPatch
{
    private final String patchId;

    public OPatchPatch(String patchId)
    {
        this.patchId = patchId;
    }

    public String getCookedPatchID()
    {
        return patchId;
    }
}
