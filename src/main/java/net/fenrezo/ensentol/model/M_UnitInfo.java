package net.fenrezo.ensentol.model;

import java.util.List;

/**
 * A unit of the book with its locate tags (lessons).
 */
public class M_UnitInfo
{
    private String unitId;
    private String unitName;
    private List<M_LocateTag> locateTags;

    public void setUnitId(String unitId)
    {
        this.unitId = unitId;
    }

    public String getUnitId()
    {
        return unitId;
    }

    public void setUnitName(String unitName)
    {
        this.unitName = unitName;
    }

    public String getUnitName()
    {
        return unitName;
    }

    public void setLocateTags(List<M_LocateTag> locateTags)
    {
        this.locateTags = locateTags;
    }

    public List<M_LocateTag> getLocateTags()
    {
        return locateTags;
    }
}
