/*
 * The type parameter Message is a generic variable for any element type.
 */
package com.jh.freesms.message.dto;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageListSerializable<Message> extends ArrayList<Message> implements Serializable{

}
