/*
 * Stand-in for the Falcon library's ClusterWriter, which no registry serves; written from its
 * callers in this project.
 */
package xobjects.falcon.external.partition.io;

import java.util.Hashtable;

import xobjects.falcon.external.partition.util.Cluster;

/**
 * Writes a cluster table as text, one line per cluster: its cid, then its entities' URIs,
 * tab-separated.
 */
public class ClusterWriter {
	public void write(String path, Hashtable<?, ?> clusters) {
		StringBuilder text = new StringBuilder();
		for (Object o : clusters.values()) {
			Cluster cluster = (Cluster) o;
			text.append(cluster.getCid());
			for (String uri : cluster.getElementTable().keySet()) {
				text.append('\t').append(uri);
			}
			text.append('\n');
		}
		TextFile.replace(path, text);
	}
}
