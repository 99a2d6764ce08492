/*
 * Gson adapter that writes MessageTypeEnum as its position number and reads that number back into
 * the matching constant.
 */
package com.jh.freesms.message.dto;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MessageTypeEnumSerializer  
implements   
JsonSerializer<MessageTypeEnum>,
JsonDeserializer<MessageTypeEnum>{

	@Override
	public JsonElement serialize(MessageTypeEnum state,
			Type typeOfSrc, JsonSerializationContext context) {
		// Writes the ordinal, so Message becomes 0 and SMS becomes 1.
		return new JsonPrimitive(state.ordinal());
	}
	@Override
	public MessageTypeEnum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		// Looks the number up in values(): 0 gives Message, 1 gives SMS, and 2 or more gives null
		// rather than throwing.
		return json.getAsInt()<MessageTypeEnum.values().length ? MessageTypeEnum.values()[json.getAsInt()]:null;
	}

}
