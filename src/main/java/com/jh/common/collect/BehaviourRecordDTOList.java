/*
 * Bundles the three collected record kinds, operations, locations and sessions, into one object,
 * each as its own list; any list left unset stays null rather than empty.
 */
package com.jh.common.collect;

import java.util.List;

/**
 * 收集数据集合
 * 
 * @类名称：BehaviourRecordDTOList
 */

public class BehaviourRecordDTOList {
	private List<BehaviourOperateDTO> BehaviourOperateDTO;
	private List<BehaviourLocationDTO> BehaviourLocationDTO;

	private List<BehaviourSessionDTO> BehaviourSessionDTO;

	public List<BehaviourOperateDTO> getBehaviourOperateDTO() {
		return BehaviourOperateDTO;
	}

	/**
	 * Each setter stores the list reference it is given, without copying, under a field name that
	 * differs from the parameter name.
	 */
	public void setBehaviourOperateDTO(List<BehaviourOperateDTO> behaviourOperates) {
		BehaviourOperateDTO = behaviourOperates;
	}

	public List<BehaviourLocationDTO> getBehaviourLocationDTO() {
		return BehaviourLocationDTO;
	}

	public void setBehaviourLocationDTO(List<BehaviourLocationDTO> behaviourLocations) {
		BehaviourLocationDTO = behaviourLocations;
	}

	public List<BehaviourSessionDTO> getBehaviourSessionDTO() {
		return BehaviourSessionDTO;
	}

	public void setBehaviourSessionDTO(List<BehaviourSessionDTO> behaviourSession) {
		BehaviourSessionDTO = behaviourSession;
	}
}
