/*
 * Stand-in for the Falcon library's LinkWriter, which no registry serves; written from its callers
 * in this project.
 */
package xobjects.falcon.external.partition.io;

import java.util.ArrayList;

import xobjects.falcon.external.partition.util.Link;

/**
 * Writes a link list as text, one line per link: its two URIs and similarity, tab-separated.
 */
public class LinkWriter {
	public void write(String path, ArrayList<?> links) {
		StringBuilder text = new StringBuilder();
		for (Object o : links) {
			Link link = (Link) o;
			text.append(link.getUri1()).append('\t').append(link.getUri2()).append('\t')
					.append(link.getSimilarity()).append('\n');
		}
		TextFile.replace(path, text);
	}
}
