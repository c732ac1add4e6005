/*
 * Stand-in for the Falcon library's ISub, which no registry serves; written from its callers in
 * this project and the published description of the I-Sub metric (Stoilos, Stamou and Kollias,
 * ISWC 2005).
 */
package xobjects.falcon.matcher.string;

/**
 * The I-Sub string similarity, scaled to [0,1].
 */
public class ISub {
	public static double getSimilarity(String st1, String st2) {
		String s1 = st1.toLowerCase().replaceAll("[._ ]", "");
		String s2 = st2.toLowerCase().replaceAll("[._ ]", "");
		if (s1.isEmpty() || s2.isEmpty()) {
			return 0;
		}
		if (s1.equals(s2)) {
			return 1.0;
		}
		int len1 = s1.length();
		int len2 = s2.length();
		int prefix = 0;
		while (prefix < 4 && prefix < Math.min(len1, len2) && s1.charAt(prefix) == s2.charAt(prefix)) {
			prefix++;
		}

		// take the longest common substring out of both strings while it has 3 characters or more
		int common = 0;
		String r1 = s1;
		String r2 = s2;
		while (true) {
			int best = 0, end1 = 0, end2 = 0;
			int[][] run = new int[r1.length() + 1][r2.length() + 1];
			for (int i = 1; i <= r1.length(); i++) {
				for (int j = 1; j <= r2.length(); j++) {
					if (r1.charAt(i - 1) == r2.charAt(j - 1)) {
						run[i][j] = run[i - 1][j - 1] + 1;
						if (run[i][j] > best) {
							best = run[i][j];
							end1 = i;
							end2 = j;
						}
					}
				}
			}
			if (best < 3) {
				break;
			}
			common += best;
			r1 = r1.substring(0, end1 - best) + r1.substring(end1);
			r2 = r2.substring(0, end2 - best) + r2.substring(end2);
		}

		double comm = 2.0 * common / (len1 + len2);
		double u1 = (double) (len1 - common) / len1;
		double u2 = (double) (len2 - common) / len2;
		double diff = u1 * u2 / (0.6 + 0.4 * (u1 + u2 - u1 * u2));
		double winkler = prefix * 0.1 * (1 - comm);
		return (comm - diff + winkler + 1) / 2;
	}
}
