/*
 * Gson-mapped reply wrapper; getListT hands the list under "agendas" to generic BaseListEntity
 * code, so the key must match the reply's.
 */
package com.cyrero.movebond.data.entity.tmp;

import com.cyrero.movebond.data.entity.AgendaEntity;
import com.cyrero.movebond.data.entity.BaseListEntity;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of device/{device_id}/agendas: the agenda items under the key "agendas".
 */
public class AgendaListEntity implements BaseListEntity<AgendaEntity> {
    @SerializedName("agendas")
    private List<AgendaEntity> agendas;

    public List<AgendaEntity> getAgendas() {
        return agendas;
    }

    public void setAgendas(List<AgendaEntity> agendas) {
        this.agendas = agendas;
    }

    @Override
    public List<AgendaEntity> getListT() {
        // The same list object as getAgendas; null when the reply lacks the key.
        return agendas;
    }
}
