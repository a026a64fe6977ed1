/*
 * Wraps a list of fences so it can be passed around through the BaseListEntity interface. getListT
 * and getFences return the same list reference, which is null until setFences is called.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.BaseListEntity;
import com.cyrero.movebond.data.entity.FenceEntity;

import java.util.List;

public class FenceListEntity implements BaseListEntity<FenceEntity>{
    private List<FenceEntity> fences;

    public List<FenceEntity> getFences() {

        return fences;
    }

    public void setFences(List<FenceEntity> fences) {
        this.fences = fences;
    }

    @Override
    public List<FenceEntity> getListT() {
        return fences;
    }
}
