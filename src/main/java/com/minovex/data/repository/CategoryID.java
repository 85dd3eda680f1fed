/*
 * Supplies fixed category id strings through static methods, some of them chosen by
 * MainFeatureGate. Special and Jigsaw return one id when the gate is off and another when it is
 * on, while the other methods ignore the gate.
 */
package com.minovex.data.repository;

import androidx.annotation.Keep;

import com.minovex.business.main.MainFeatureGate;

public class CategoryID {

    @Keep
	public static String Special() {
		// When the gate is off, the first id is returned. Otherwise the comparison of two
		// differing literals is false, so the id in the else branch is the one returned.
		boolean featureEnabled = MainFeatureGate.isFeatureEnabled();
		if (!featureEnabled) {
			return "5d09f8cac24afc0001936577";
		}
		if ("gp".equals("cn")) {
			return "5cefbb3dcb182c0001044149";
		} else {
			return "5d099998c79b9c00019622ea";
		}
	}

	@Keep
	public static String Jigsaw() {
		boolean featureEnabled = MainFeatureGate.isFeatureEnabled();
		if (!featureEnabled) {
			return "5d4b976b72f30100013a136c";
		}
		if ("gp".equals("cn")) {
			return "5d4805f81d6a670001ebe63c";
		} else {
			return "5d47c01d89478300017f2acc";
		}
	}

    @Keep
    public static String Others() {

      // The two literals are equal, so the first id is returned and the final return is not
      // reached.
      if ("gp".equals("gp")){
        return "5c90963e34d5a60001f6f7d2";
      }

        return "5cefbbf1cb182c000104414d";
    }

    @Keep
    public static String Art() {

      if ("gp".equals("gp")){
        return "5c90959834d5a60001f6f7cd";
      }

        return "5cefbb90cb182c000104414b";
    }

    @Keep
    public static String Places() {

      if ("gp".equals("gp")){
        return "5c9095cf34d5a60001f6f7cf";
      }

        return "5cefbbcacb182c000104414c";
    }

    @Keep
    public static String Love() {

      if ("gp".equals("gp")){
        return "5c90955234d5a60001f6f7cb";
      }

        return "5cefbb76cb182c000104414a";
    }

    @Keep
    public static String News() {
        return "5ba31d31fe401a000102966e";
    }

}
