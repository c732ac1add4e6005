/*
 * Stand-in for the Falcon library's AnchorWriter, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.external.partition.io;

import java.util.ArrayList;

import xobjects.falcon.external.partition.util.Anchor;

/**
 * Writes an anchor list as text, one line per anchor: its two URIs and similarity, tab-separated.
 */
public class AnchorWriter {
	public void write(String path, ArrayList<?> anchors) {
		StringBuilder text = new StringBuilder();
		for (Object o : anchors) {
			Anchor anchor = (Anchor) o;
			text.append(anchor.getEntity1()).append('\t').append(anchor.getEntity2()).append('\t')
					.append(anchor.getSimilarity()).append('\n');
		}
		TextFile.replace(path, text);
	}
}
