package oracle.opatchauto.oms.cmdlineparser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 	SessionOptionsInfo
 *	The options of one session, the combinations {name1, name2} where name1 needs name2, and the
 *	pairs {name1, name2} that may not be given together.
 */
public class SessionOptionsInfo {

	private ArrayList options;
	private ArrayList combinations;
	private ArrayList mutuallyExclusive;

	/**
	 * The array needs at least three lists in this order: options, combinations, exclusive pairs;
	 * each pair is a String[2].
	 */
	public SessionOptionsInfo(ArrayList[] optionsList) {
		options 			= optionsList[0];
		combinations 		= optionsList[1];
		mutuallyExclusive 	= optionsList[2];
	}

	public boolean isValidOption(String opt) {
		return options.contains(opt);
	}

	/**
	 * True when every given option of a combination has its partner beside it.
	 */
	public boolean containsCombinationOptions(String[] opts) {
		List given = Arrays.asList(opts);
		for (Object o : combinations) {
			String[] pair = (String[]) o;
			// Only the first option needs the second: {"-a","-b"} fails on -a alone but not on -b
			// alone.
			if (given.contains(pair[0]) && !given.contains(pair[1]))
				return false;
		}
		return true;
	}

	/**
	 * True when no mutually exclusive pair is given together.
	 */
	public boolean containsMutuallyExclusiveOptions(String[] opts) {
		List given = Arrays.asList(opts);
		for (Object o : mutuallyExclusive) {
			String[] pair = (String[]) o;
			if (given.contains(pair[0]) && given.contains(pair[1]))
				return false;
		}
		return true;
	}
}
