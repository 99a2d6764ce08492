/*
 * Serializable list of KeyValuePairMap entries; K and V do not affect the element type.
 */
package com.jh.freesms.message.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class DictionaryMap<K, V> extends ArrayList<KeyValuePairMap> implements Serializable {

}
