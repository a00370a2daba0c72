/*
 * Entry point that parses the command line, initializes a CORBA ORB, logs on to the named server
 * and starts the polling threads. main stores the server name, user and password in static fields.
 * The constructor sets the static ORB, login binds the engine and opens a repository session, and
 * monitorAll starts one thread per collaboration and per connector, plus one DBSessionMonitor and
 * one ServerMonitor. The order matters because MonitorWriter.connect reads s_Orb and s_sServer, so
 * both must be set before any writer is built. main returns once the threads are started; they are
 * ordinary non-daemon threads with endless loops, so the JVM keeps running.
 */
package com.valredor.utilities.CwMonitor;

import IdlStubs.IDomainMemberDef;
import IdlStubs.IDomainStateManager;
import IdlStubs.IEngine;
import IdlStubs.IEngineHelper;
import IdlStubs.IStringEnumeration;

import java.util.Properties;

import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.ORB;

/**
 * This class is the main class of the utility.
 * It starts threads to monitor a given ICS instance.
 * Starts one polling thread per collaboration and connector, plus one for database pools and
 * one for server statistics.
 */
public class Monitor
{
    public int m_iTrace = 0;
    private Properties props;

    /**
     * Shared with every writer through MonitorWriter.connect, which binds its engine on this ORB.
     */
    public static ORB s_Orb;
    
    /**
     * Set from -s and read by login, by MonitorWriter.connect and by the server-level pollers as
     * their entity name; without -s it stays null.
     */
    public static String s_sServer;
    /**
     * These defaults apply when -u or -p is not given.
     */
    public static String s_sUser = "admin";
    public static String s_sPassword = "null";
    
    public IEngine m_oEngine;

    /**
     * The whole command line is handed to ORB.init together with the three properties; if init
     * fails the message is printed and s_Orb keeps its earlier value, null on a first run.
     */
    public Monitor(String[] p_aszArgs)
    {
        try 
        {
            // create and initialize a properties object
            props = new Properties();
            props.put("ORBwarn", "true");
            props.put("ORBbackCompat", "true");
            props.put("ORBsendBind", "true");
            s_Orb = ORB.init(p_aszArgs, props);
        }
        catch(Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * This method logs on to the ICS instance.
     */
    public void login()
    {
        try 
        {
            // NO_IMPLEMENT here means no server of that name could be bound; any other failure,
            // including a refused session, is reported as bad credentials. Both end the process
            // with status 1.
            m_oEngine = IEngineHelper.bind(s_Orb, s_sServer);
            m_oEngine.IgetRepositorySession(s_sUser, s_sPassword);
        }
        catch (NO_IMPLEMENT ex)
        {
            System.out.println("ICS with name " + s_sServer + " not found.");
            System.exit(1);
        }
        catch (Exception ex)
        {
            System.out.println("Wrong username/password.");
            System.exit(1);
        }
    }

    /**
     * This method reads all collaborations an all connectors
     * of the given ICS instance and creates for each entity
     * a thread which monitors that entities.
     */
    public void monitorAll(String p_sServer, String p_sDirectory, long p_lIntervall)
    {
        // A failure part way through stops the starting of further threads, but threads already
        // started keep polling.
        try 
        {
            IStringEnumeration oCollabs = m_oEngine.IgetCollaborations();
            while (oCollabs.IhasMoreElements())
            {
                // start a CollaborationMonitorWriter thread for each
                // collaboration
                String sCollab = oCollabs.InextElement();
                System.out.println("Monitor collaboration: " + sCollab);
                // Each writer's constructor calls connect(); only the first call binds and caches
                // the monitor manager, later ones reuse it.
                MonitorWriter oCollabMon = 
                    new CollaborationMonitorWriter(sCollab, p_sDirectory, p_lIntervall);
                Thread oCollab = new Thread(oCollabMon);
                oCollab.start();
            }
            
            IDomainStateManager oManager = m_oEngine.IgetDomainStateManager();
            
            // get all connectors (type = 2)
            int iConnectorType = 2;
            IDomainMemberDef[] aMember = 
                oManager.IgetMembers(iConnectorType);
            for (int i=0; i< aMember.length; i++)
            {
                // start a ConnectorMonitorWriter thread for each
                // connector
                String sConn = aMember[i].name;
                System.out.println("Monitor connector: " + sConn);
                MonitorWriter oConnMon = 
                    new ConnectorMonitorWriter(sConn, p_sDirectory, p_lIntervall);
                Thread oConn = new Thread(oConnMon);
                oConn.start();
            }

            // This Thread monitors database sessions.
            DBSessionMonitor oDBMonitor = new DBSessionMonitor(p_sDirectory, p_lIntervall); 
			// Pools are written to their own files, so this single thread covers every database
			// pool.
			Thread oDbMon = new Thread(oDBMonitor);
			oDbMon.start();
            
            // This thread monitors server statistics.
            ServerMonitor oServerMonitor = new ServerMonitor(p_sDirectory, p_lIntervall);
            // Server-wide counters go to ServerMonitor.log, named after the entity this class
            // passes to its superclass.
            Thread oSrvThread = new Thread(oServerMonitor);
            oSrvThread.start();
        }
        catch (Exception ex)
        {
            System.out.println(ex.toString());
        }
    }

    /**
     * Prints the usage of the utility to the console.
     */
    public static void usage()
    {
        System.out.println("Monitor -s<ICS> -d<outputdir> -i<interval> [-u<user>] [-p<password>]");
        System.out.println("  ICS       ... name of the ICS to monitor");
        System.out.println("  outputdir ... Directory name for the log files");
        System.out.println("  interval  ... Polling interval in seconds");
        System.out.println("  user      ... Name of the ICS administrator");
        System.out.println("  password  ... Password of the ICS administrator");
        System.out.println("");
    }

    /**
     * The main method of the utility.
     * 
     * @param p_asArgs
     */
    public static void main(String[] p_asArgs)
    {
        // With an empty directory, openFile builds paths that begin with the file separator.
        String sDirectory = "";
        String sVersion   = "1";
        // Milliseconds; the -i option is given in seconds and converted below.
        long lIntervall   = 60000;
        int  iTrace       = 0;
        
        // Any argument is enough to pass this check; missing options keep their defaults.
        if (p_asArgs.length < 1)
        {
            usage();
            System.exit(1);
        }
        for (int j=0; j < p_asArgs.length; j++)
        {
            // i walks through the argument: position 0 is the dash, 1 the option letter, and the
            // value starts at 2, so "-sHOST" sets s_sServer to "HOST".
            int i = 0;
            if (p_asArgs[j].charAt(i) == '-')
            {
                i++;
                switch (p_asArgs[j].charAt(i))
                {
                    case 's':
                        {
                            i++;
                            s_sServer = p_asArgs[j].substring(i);
                            
                            break;
                        }
                    case 'u':
                        {
                            i++;
                            s_sUser = p_asArgs[j].substring(i);
                            break;
                        }
                    case 'p':
                        {
                            i++;
                            s_sPassword = p_asArgs[j].substring(i);
                            break;
                        }
                    case 'd':
                        {
                            i++;
                            sDirectory = p_asArgs[j].substring(i);
                            break;
                        }
                    case 'v':
                        {
                            i++;
                            sVersion = p_asArgs[j].substring(i);
                            break;
                        }
                    case 't':
                        {
                            i++;
                            try {
                                // A non-numeric trace level prints a message and leaves the level
                                // at 0.
                                iTrace = Integer.parseInt(p_asArgs[j].substring(i));
                            }
                            catch (NumberFormatException ex)
                            {
                                System.out.println("Trace levels must be integers");
                            }
                            break;
                        }
                    case 'i':
                        {
                            i++;
                            try {
                                // Seconds times 1000: "-i30" gives 30 * 1000 = 30000 ms; a
                                // non-numeric value keeps the 60000 default.
                                lIntervall = 
                                    (int) Long.parseLong(p_asArgs[j].substring(i)) * 1000;
                            }
                            catch (NumberFormatException ex)
                            {
                                System.out.println("Intervals must be integers");
                            }
                            break;
                        }
                    // Unknown option letters are skipped without a message.
                    default:
                        break;
                }
            } 
            else 
            {
                // Any argument that does not start with a dash prints the usage and ends the
                // process.
                usage();
                System.exit(1);
            }
        }

        // The ORB must exist before login binds to it, and login must succeed before monitorAll
        // uses m_oEngine.
        Monitor oMon = new Monitor(p_asArgs);
        oMon.login();
        oMon.monitorAll(s_sServer, sDirectory, lIntervall);
    }
}
