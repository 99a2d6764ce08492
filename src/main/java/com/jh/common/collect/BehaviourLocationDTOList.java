/*
 * Plain wrapper around a list of location records; the list field shares its name with the element
 * class.
 */
package com.jh.common.collect;

import java.util.List;

public class BehaviourLocationDTOList{
    private List<BehaviourLocationDTO> BehaviourLocationDTO;

    public List<BehaviourLocationDTO> getBehaviourLocationDTO() {
        return BehaviourLocationDTO;
    }

    public void setBehaviourLocationDTO(List<BehaviourLocationDTO> behaviourLocationDTO) {
        BehaviourLocationDTO = behaviourLocationDTO;
    }
}
