/*
 * Stand-in for the Falcon library's EntityWriter, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.external.partition.io;

import java.util.Hashtable;

import xobjects.falcon.external.partition.util.Entity;

/**
 * Writes an entity table as text, one line per entity: its URI, level and descriptions, tab-separated.
 */
public class EntityWriter {
	public void write(String path, Hashtable<?, ?> entities) {
		StringBuilder text = new StringBuilder();
		for (Object o : entities.values()) {
			Entity entity = (Entity) o;
			text.append(entity.getUri()).append('\t').append(entity.getLevel());
			for (String desc : entity.getDesc()) {
				text.append('\t').append(desc);
			}
			text.append('\n');
		}
		TextFile.replace(path, text);
	}
}
