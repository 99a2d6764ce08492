/*
 * Gson adapter that writes MessageContentTypeEnum as a bare number and reads that number back into
 * a constant.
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

public class MessageContentTypeEnumSerializer 
		implements  
		JsonSerializer<MessageContentTypeEnum>,
		JsonDeserializer<MessageContentTypeEnum>{

	@Override
	public JsonElement serialize(MessageContentTypeEnum state,
			Type typeOfSrc, JsonSerializationContext context) {
		// Writes the declaration position, not getIndex(): Audio becomes 0 and Text becomes 4,
		// never 24 or 36.
		return new JsonPrimitive(state.ordinal());
	}

	@Override
	public MessageContentTypeEnum deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
	
		// Looks the number up by position in values(), so 4 gives Text; any number of 5 or more
		// gives null instead of an error.
		return json.getAsInt()<MessageContentTypeEnum.values().length ? MessageContentTypeEnum.values()[json.getAsInt()]:null;

	}

}
