/*
 * Records this OMS's edition name in the repository table em_oms_edition_info_e. It finds
 * emgc.properties under the GCDomain's em directory to get the OMS name, the repository connect
 * descriptor and the middleware home. It reads the first line of the middleware home's edition
 * file and then deletes that file. When no edition file exists on an OMS other than EMGC_OMS1, it
 * copies EMGC_OMS1's current edition from the repository instead. It then compares the edition
 * with the one stored for this OMS, inserting, updating or leaving the row alone, and rethrows
 * database errors as RuntimeException.
 */
package oracle.opatchauto.oms;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;
import oracle.opatchauto.oms.opatchomslogger.OLogger;

/**
 * 
 * OMSPatchingSession Class Implementation for Perform Operations of UpdateEdition Session
 *
 */

public class UpdateEditionSession extends OMSPatchingSession{
	protected UpdateEditionSession (String sessionName, boolean readOnly)
	{
		super (sessionName,readOnly);
	}


	
	protected void process(String password)
	{
		String editionName		= null;
		BufferedReader reader				= null;
		boolean isEditionFileExist	        =	true;
		String userName				=	"sysman";
		String conStr					=	null;
		String mwHome					=	null;
		String omsName					=	null;
		String currEdition				=	null;

		String gcDomainDir				= 	FmwHelper.getDomainHome("GCDomain");
		// Keeps the part of the domain home before "user_projects" and appends "em"; e.g.
		// /u01/mw/user_projects/domains/GCDomain gives /u01/mw/em. A domain home without
		// "user_projects" makes indexOf return -1, and substring then throws
		// StringIndexOutOfBoundsException.
		StringBuffer tempBuff 			= 	new StringBuffer(gcDomainDir.substring(0, gcDomainDir.indexOf("user_projects")));


		File dirTemp	= 	new File(tempBuff.append("em").toString());
		// If em is not a directory or holds no EMGC_ entry, emgc.properties is looked up directly
		// under em.
		if(dirTemp.isDirectory())
		{
			File [] dirFiles = dirTemp.listFiles();
			// The first EMGC_ entry of the listing is taken.
			for(File dirFile : dirFiles)
				if(dirFile.getName().contains("EMGC_"))
				{
					tempBuff.append(File.separator).append(dirFile.getName());
					break;
				}
		}

		tempBuff.append(File.separator).append("emgc.properties");

		File propertiesFile = new File(tempBuff.toString());

		if(propertiesFile.exists())
		{
			Properties prop = new Properties();

			try (FileInputStream in = new FileInputStream(propertiesFile))
			{
				prop.load(in);
				omsName			= prop.getProperty("OMSNAME");
				conStr			= prop.getProperty("EM_REPOS_CONNECTDESCRIPTOR");
				// When the properties file is absent, omsName, conStr and mwHome stay null, and the
				// edition file path then starts with "null".
				conStr			= "jdbc:oracle:thin:@"+ conStr;
				mwHome			= prop.getProperty("MW_HOME");
			} catch (IOException e)
			{
				throw new RuntimeException("Error: - IO Exception while trying to read " + propertiesFile, e);
			}
		}


		File editionFile = new File(mwHome+File.separator+"edition");

		if(!editionFile.exists())
		{
			OLogger.println("Warning: - Edition file in middleware home does not exist");
			isEditionFileExist = false;
		}
		else
		{
			try
			{
				reader = new BufferedReader(new FileReader(editionFile));
				// Only the first line counts; an empty file makes readLine return null, so
				// editionName stays null.
				editionName = reader.readLine();
			} catch (FileNotFoundException e) {

				OLogger.println("Error: - File not found");
			}catch (IOException ex){

				OLogger.println("Error: - IO Exception while trying toe read the edition file.");
			}finally
			{
				try {
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					OLogger.println("Error : - IO Exception while trying to close the file");
				}

			}
			// The file is deleted whether or not the read succeeded, so a later run takes the
			// no-file path.
			editionFile.delete();
		}

		try {
				DriverManager.registerDriver (new OracleDriver ());

				// A non-first OMS with no edition file copies the current edition of EMGC_OMS1
				// from the repository; with no OMS name there is nothing to look up.
				if(editionName == null && omsName != null && !omsName.equalsIgnoreCase("EMGC_OMS1") && !(isEditionFileExist))
				{
					if(userName == null || password == null)
						return;
					// This lookup connects with the SSL properties from OPatchOMSEnv, while the
					// later write connects with user name and password only.
					java.util.Properties info = OPatchOMSEnv.getSSLInfoProps(userName,password);
					Connection	conn= DriverManager.getConnection(conStr,info);
					conn.setAutoCommit(false);

					PreparedStatement pstmt1 = conn.prepareStatement("select curr_edition from em_oms_edition_info_e where oms_domain = ?");
					pstmt1.setString(1,"EMGC_OMS1");

					ResultSet rs = pstmt1.executeQuery();
					// If several rows match, the last one read wins.
					while(rs.next())
					{
						editionName = rs.getString("curr_edition");
					}

					pstmt1.close();
					conn.close();
				}

		} catch (SQLException exsql) {
			exsql.printStackTrace();
			throw new RuntimeException(exsql);
		}

		// With no edition known from either source, nothing is written.
		if(editionName == null)
			return;

		if(editionName != null)
		{
			try {

				Connection conn = DriverManager.getConnection(conStr, userName, password);
				conn.setAutoCommit(false);

				PreparedStatement pstmt = conn.prepareStatement("select curr_edition from em_oms_edition_info_e where oms_domain = ?");
				pstmt.setString(1, omsName);

				ResultSet rs = pstmt.executeQuery();
				while(rs.next())
				{
					currEdition = rs.getString("curr_edition");
				}
				String sqlUpdate = null;

				// When the stored edition already equals editionName, nothing is written or
				// committed.
				if(!editionName.equals(currEdition))
				{
					if(currEdition == null)
					{
						// A first row for this OMS records ora$base as its previous edition; e.g.
						// a new OMS with edition E2 inserts (omsName, ora$base, E2).
						currEdition = "ora$base";

						sqlUpdate = "insert into em_oms_edition_info_e (OMS_DOMAIN,PREV_EDITION,CURR_EDITION) values (?,?,?)";
						PreparedStatement pstmtIns = conn.prepareStatement(sqlUpdate);
						pstmtIns.setString(1, omsName);
						pstmtIns.setString(2, currEdition);
						pstmtIns.setString(3, editionName);
						pstmtIns.executeUpdate();

						pstmtIns.close();
					}

					else
					{
					// Shifts the stored edition into prev_edition; e.g. stored E1 and new E2 give
					// prev_edition E1 and curr_edition E2.
					sqlUpdate = "update em_oms_edition_info_e set prev_edition = ?,curr_edition = ? where oms_domain = ?";
					PreparedStatement pstmtUp = conn.prepareStatement(sqlUpdate);
					pstmtUp.setString(1,currEdition);
					pstmtUp.setString(2,editionName);
					pstmtUp.setString(3,omsName);
					pstmtUp.executeUpdate();
					pstmtUp.close();
					}

					// Auto-commit is off, so the insert or update takes effect only here.
					conn.commit();
					pstmt.close();
				}
				conn.close();
			}
			catch(SQLException e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		 }
	 }
}
