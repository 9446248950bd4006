package com.app.choumei.hairstyle.inject;

import java.util.List;

/**
 * Turns the JSON text of an answer into the list it carries, plus one other value of it.
 */
public interface IParseJson {

	<T> List<?> getList(String json);

	String getOther(String json);
}
