/*
 * Loads per-session option rules from CmdLineOptions.xml on the classpath when constructed, then
 * checks a command line against the rules for the session type that OPatchOMSEnv reports. Each
 * element child of the XML root is a session with a name attribute. The session's element children
 * are read by position as the allowed option names, the combination pairs and the mutually
 * exclusive pairs, and together they become one SessionOptionsInfo held in a field chosen by the
 * session name. The three check methods pick that field by the current session type and delegate
 * to it. checkOptions runs the validity check on each option, then the two pair checks.
 */
package oracle.opatchauto.oms.cmdlineparser;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.opatchauto.oms.OPatchOMSEnv;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 	CmdLineOptionsManager
 *	Loads the opatchauto commands, options from the xml file.
 *  This class is used for restricting the users from entering illegal combination of opatchauto commands and options.
 *  This class supports 2 types mutually exclusive options and combinations of options.
 */

public class CmdLineOptionsManager {

	/**
	 * Each of these fields stays null until buildTheOptionsList meets a session element whose name
	 * matches it.
	 */
	private SessionOptionsInfo updateEditionOptions 			= null;
	private SessionOptionsInfo applyOptions 					= null;
	private SessionOptionsInfo rollbackOptions					= null;
	private SessionOptionsInfo versionOptions					= null;
	private SessionOptionsInfo lspOptions						= null;
	private SessionOptionsInfo commitOptions					= null;
	private SessionOptionsInfo checkApplicableOptions			= null;
	private SessionOptionsInfo saveConfigurationSnapshotOptions = null;
	private SessionOptionsInfo deployPatchesOnCurrentOMSOptions	= null;
	private SessionOptionsInfo updateIdenticalPatchesOptions	= null;
	private SessionOptionsInfo executeCommandOptions			= null;
	private SessionOptionsInfo deployOptions					= null;
	private SessionOptionsInfo updateOptions					= null;
	private SessionOptionsInfo statusOptions					= null;
	private SessionOptionsInfo resumeOptions					= null;
    private SessionOptionsInfo cleanupOptions                   = null;
	
	/**
	 * The rules are loaded eagerly, so construction fails with a RuntimeException when the
	 * resource is missing or cannot be parsed.
	 */
	public CmdLineOptionsManager() {
		loadCmdLineOptionsXML();
	}

	/**
	 * Any failure, including a RuntimeException from buildTheOptionsList, is rethrown as a new
	 * RuntimeException with the original message and stack trace but without the original
	 * exception as cause.
	 */
	protected void loadCmdLineOptionsXML() throws RuntimeException
	{
		try (
			
			InputStream is =
					this.getClass().getResourceAsStream("/oracle/opatchauto/oms/cmdlineparser/CmdLineOptions.xml")) {
			// getResourceAsStream returns null when the resource is absent; throwing here routes
			// that case through the shared catch.
			if (is == null) {
				StringBuffer buff =
					new StringBuffer("Cannot load file \"").append("/oracle/opatchauto/oms/cmdlineparser/CmdLineOptions.xml").append("\".");
					throw new Exception(buff.toString());
				}
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();
				Document doc = builder.parse(is);
				buildTheOptionsList(doc);
	
		} catch (Exception e) {
			OLogger.debug(new StringBuffer("CmdLineOptionsManager::loadCmdLineOptionsXML() returns exception"));
			RuntimeException re = new RuntimeException(e.getMessage());
			re.setStackTrace(e.getStackTrace());
			throw re;
		}
	}



	/**
	 * Walks root, then session elements, then the session's list elements, then entries. The
	 * try-with-resources in loadCmdLineOptionsXML closes the stream only after this parse has
	 * finished.
	 */
	protected void buildTheOptionsList(Document doc) throws Exception
	{
		Node root = doc.getDocumentElement();
		NodeList sessionList = root.getChildNodes();
		for (int i = 0; i < sessionList.getLength(); i++) {
			
			Node session = sessionList.item(i);
			String name = session.getNodeName();
			// Whitespace between elements arrives as #text nodes, and these are skipped at every
			// level.
			if (name.equals("#text")) {
				continue;
			}

			NamedNodeMap  sessionAttrs = session.getAttributes();
			// A node that is neither text nor element, such as an XML comment, has no attributes,
			// so the parse stops here.
			if (sessionAttrs == null)
			{
				throw new RuntimeException("Unable to parse the CmdLineOptions file.");
			}

			Node sessionNameNode = sessionAttrs.getNamedItem("name");
			String sessionName = sessionNameNode.getNodeValue();

			NodeList sessionOptLists = session.getChildNodes();

			// Slot 0 holds option name Strings, slot 1 holds combination pairs and slot 2 holds
			// mutually exclusive pairs, each pair a String[2].
			ArrayList[] optionsList = new ArrayList[3];   //optionsList[0] - Options, optionsList[1] - combinations,
			//optionsList[2] - mutuallExclusive.
			int optionsListIndex = 0;
			optionsList[0] = new ArrayList();
			optionsList[1] = new ArrayList();
			optionsList[2] = new ArrayList();

			for (int j = 0; j < sessionOptLists.getLength(); j++) {
				Node optionListNode = sessionOptLists.item(j);
				name = optionListNode.getNodeName();
				if (name.equals("#text")) {
					continue;
				}

				NodeList optionList = optionListNode.getChildNodes();
				// The index counts element children whatever their tag, so position alone decides
				// the meaning: the first child's entries are option names, the second's are
				// combination pairs and the third's are exclusive pairs. Entries of a fourth or
				// later child match no branch and are dropped.
				optionsListIndex++;
				for (int k = 0; k < optionList.getLength(); k++) {

					Node optNode = optionList.item(k);
					name = optNode.getNodeName();
					if (name.equals("#text")) {
						continue;
					}

					NamedNodeMap  oAttrs = optNode.getAttributes();
					if (oAttrs == null)
					{
						throw new RuntimeException("Unable to parse the CmdLineOptions file.");
					}

					if (optionsListIndex == 1)
					{
						Node optNameNode = oAttrs.getNamedItem("name");
						// Index 1 stores into slot 0; the slot is always optionsListIndex minus
						// one.
						optionsList[optionsListIndex - 1].add(optNameNode.getNodeValue());
					}
					else if (optionsListIndex == 2)
					{
						// The pair keeps attribute order: name1 goes to element 0 and name2 to
						// element 1.
						Node optName1Node = oAttrs.getNamedItem("name1");
						Node optName2Node = oAttrs.getNamedItem("name2");
						String opts[] = new String[2];
						opts[0] = optName1Node.getNodeValue();
						opts[1] = optName2Node.getNodeValue();
						optionsList[optionsListIndex - 1].add(opts);
					}
					else if (optionsListIndex == 3)
					{
						Node optName1Node = oAttrs.getNamedItem("name1");
						Node optName2Node = oAttrs.getNamedItem("name2");
						String opts[] = new String[2];
						opts[0] = optName1Node.getNodeValue();
						opts[1] = optName2Node.getNodeValue();
						optionsList[optionsListIndex - 1].add(opts);
					}

				}
			}

			// Session names are compared case-insensitively. A repeated name replaces the earlier
			// SessionOptionsInfo, and a name with no field here is discarded.
			if(sessionName.equalsIgnoreCase("apply"))
			{
				applyOptions 			= 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("deploy"))
			{
				deployOptions 			= 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("update"))
			{
				updateOptions 			= 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("rollback")){
				rollbackOptions 		= 	new SessionOptionsInfo(optionsList);							
			}
			else if(sessionName.equalsIgnoreCase("lspatches")){
				lspOptions 				= 	new SessionOptionsInfo(optionsList);		 	
			}
			else if(sessionName.equalsIgnoreCase("status")){
				statusOptions 			= 	new SessionOptionsInfo(optionsList);			
			}
			else if(sessionName.equalsIgnoreCase("cleanup")){
				cleanupOptions 			= 	new SessionOptionsInfo(optionsList);			
			}
			else if(sessionName.equalsIgnoreCase("resume")){
				resumeOptions 			= 	new SessionOptionsInfo(optionsList);		 	
			}
			else if(sessionName.equalsIgnoreCase("version")){
				versionOptions 			= 	new SessionOptionsInfo(optionsList);     
			}
			else if(sessionName.equalsIgnoreCase("commit")){
				commitOptions 			= 	new SessionOptionsInfo(optionsList);     
			}
			else if(sessionName.equals("updateidenticalpatches")) {
				updateIdenticalPatchesOptions	= 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("checkApplicable")) {
				checkApplicableOptions			= 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")) {
				saveConfigurationSnapshotOptions = 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")) {
				deployPatchesOnCurrentOMSOptions = 	new SessionOptionsInfo(optionsList);
			}
			else if(sessionName.equalsIgnoreCase("updateedition")) {
				updateEditionOptions			 = 	new SessionOptionsInfo(optionsList);
			}else if(sessionName.equalsIgnoreCase("executeCommand")) {
				executeCommandOptions			 = 	new SessionOptionsInfo(optionsList);
			}
		}
	}

	/**
	 * Reads the session type from OPatchOMSEnv on every call and delegates to the matching
	 * SessionOptionsInfo.
	 */
	protected boolean isValidOption(String opt)
	{
		String sessionName = OPatchOMSEnv.getSessionType();
		if(sessionName.equalsIgnoreCase("apply")){
			return applyOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("deploy")){
			return deployOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("update")){
			return updateOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("rollback")){
			return rollbackOptions.isValidOption(opt);			
		}
		else if(sessionName.equalsIgnoreCase("lspatches")){
			return lspOptions.isValidOption(opt);		 	
		}
		else if(sessionName.equalsIgnoreCase("status")){
			return statusOptions.isValidOption(opt);			
		}
		else if(sessionName.equalsIgnoreCase("cleanup")){
			return cleanupOptions.isValidOption(opt);			
		}
		else if(sessionName.equalsIgnoreCase("version")){
			return versionOptions.isValidOption(opt);     
		}
		else if(sessionName.equalsIgnoreCase("resume")){
			return resumeOptions.isValidOption(opt);		 	
		}
		else if(sessionName.equalsIgnoreCase("commit")){
			return commitOptions.isValidOption(opt);     
		}
		else if(sessionName.equalsIgnoreCase("updateidenticalpatches")){
			return updateIdenticalPatchesOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("checkApplicable")){
			return checkApplicableOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")){
			return saveConfigurationSnapshotOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")){
			return deployPatchesOnCurrentOMSOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("updateedition")){
			return updateEditionOptions.isValidOption(opt);
		}
		else if(sessionName.equalsIgnoreCase("executeCommand")){
			return executeCommandOptions.isValidOption(opt);
		}
		else if(sessionName.equals("help")){
			return true;
		}
		else
			return false;
	}

	/**
	 * Uses the same dispatch as isValidOption, but "help" is matched case-insensitively.
	 */
	protected boolean containsMutuallyExclusiveOptions(String[] opts)
	{
		String sessionName = OPatchOMSEnv.getSessionType();
		if(sessionName.equalsIgnoreCase("apply")){
			return applyOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("deploy")){
			return deployOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("update")){
			return updateOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("rollback")){
			return rollbackOptions.containsMutuallyExclusiveOptions(opts);				
		}
		else if(sessionName.equalsIgnoreCase("lspatches")){
			return lspOptions.containsMutuallyExclusiveOptions(opts);		 	
		}
		else if(sessionName.equalsIgnoreCase("status")){
			return statusOptions.containsMutuallyExclusiveOptions(opts);			
		}
		else if(sessionName.equalsIgnoreCase("cleanup")){
			return cleanupOptions.containsMutuallyExclusiveOptions(opts);			
		}
		else if(sessionName.equalsIgnoreCase("version")){
			return versionOptions.containsMutuallyExclusiveOptions(opts);     
		}
		else if(sessionName.equalsIgnoreCase("resume")){
			return resumeOptions.containsMutuallyExclusiveOptions(opts);	 	
		}
		else if(sessionName.equalsIgnoreCase("commit")){
			return commitOptions.containsMutuallyExclusiveOptions(opts);     
		}
		else if(sessionName.equalsIgnoreCase("updateidenticalpatches")){
			return updateIdenticalPatchesOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("checkApplicable")){
			return checkApplicableOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")){
			return saveConfigurationSnapshotOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")){
			return deployPatchesOnCurrentOMSOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("updateedition")){
			return updateEditionOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("executeCommand")){
			return executeCommandOptions.containsMutuallyExclusiveOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("help")){
			// Returning true for help means the pair check never blocks it in checkOptions.
			return true;
		}
		else
			return false;
	}

	/**
	 * Uses the same dispatch again, with "resume" placed earlier in the chain; the result does not
	 * depend on that order because the names are distinct.
	 */
	protected boolean containsCombinationOptions(String[] opts)
	{
		String sessionName = OPatchOMSEnv.getSessionType();
		if(sessionName.equalsIgnoreCase("apply")){
			return applyOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("deploy")){
			return deployOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("update")){
			return updateOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("resume")){
			return resumeOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("rollback")){
			return rollbackOptions.containsCombinationOptions(opts);				
		}
		else if(sessionName.equalsIgnoreCase("lspatches")){
			return lspOptions.containsCombinationOptions(opts);		 	
		}
		else if(sessionName.equalsIgnoreCase("status")){
			return statusOptions.containsCombinationOptions(opts);			
		}
		else if(sessionName.equalsIgnoreCase("cleanup")){
			return cleanupOptions.containsCombinationOptions(opts);			
		}
		else if(sessionName.equalsIgnoreCase("version")){
			return versionOptions.containsCombinationOptions(opts);     
		}
		else if(sessionName.equalsIgnoreCase("commit")){
			return commitOptions.containsCombinationOptions(opts);     
		}
		else if(sessionName.equalsIgnoreCase("updateidenticalpatches")){
			return updateIdenticalPatchesOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("checkApplicable")){
			return checkApplicableOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("saveConfigurationSnapshot")){
			return saveConfigurationSnapshotOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("deployPatchesOnCurrentOMS")){
			return deployPatchesOnCurrentOMSOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("updateedition")){
			return updateEditionOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("executeCommand")){
			return executeCommandOptions.containsCombinationOptions(opts);
		}
		else if(sessionName.equalsIgnoreCase("help")){
			// As in the other checks, help passes and an unknown session type yields false.
			return true;
		}
		else
			return false;
	}

	/**
	 * Checks the options given to the current session; the message names what is refused.
	 */
	public void checkOptions(String[] opts)
	{
		// The first option that is not valid throws, naming that option and the session type; an
		// empty array passes this loop.
		for (String opt : opts) {
			if (!isValidOption(opt))
				throw new RuntimeException("The option \"" + opt + "\" is not valid for the session \"" + OPatchOMSEnv.getSessionType() + "\".");
		}
		// The options are refused unless both checks return true, and the exclusive check runs
		// only when the combination check passes. For example, opts {"-a","-b"} give the message
		// The options -a -b cannot be given together.
		if (!containsCombinationOptions(opts) || !containsMutuallyExclusiveOptions(opts))
			throw new RuntimeException("The options " + String.join(" ", opts) + " cannot be given together.");
	}
}
