/*
 * Holds SportBleEntity records in a list that starts empty. setEntities keeps the caller's list
 * object itself rather than a copy.
 */
package com.cyrero.movebond.ble.model;

import com.cyrero.movebond.ble.bleEntity.SportBleEntity;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataList {
	
	private List<SportBleEntity> entities= new ArrayList<SportBleEntity>();

	public List<SportBleEntity> getEntities() {
		return entities;
	}

	public void setEntities(List<SportBleEntity> entities) {
		this.entities = entities;
	}

	

}
