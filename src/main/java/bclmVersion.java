/**
 * Prints fixed version and port strings plus the running Java version and the operating system
 * name, architecture and version, then exits with status 0. "-h" or "-help" prints usage and exits
 * with status 1, and any other argument is reported as unknown and ignored.
 */
public class bclmVersion {

  public static void main(String[] argv)
  {
      // Parse command line arguments
      for (int i = 0; i < argv.length; i++) {
         if (argv[i].equals("-h") || argv[i].equals("-help")) {
            System.out.println("Usage:\n\tbclmVersion [-h|-help]");
            System.exit(1);
         }
         else System.out.println("Unknown option: " + argv[i]);
      }

      System.out.println("BCLM version: 2.5.1.4");
      System.out.println("Port no.    : DT.PROTO");
      System.out.println("Java version: " + System.getProperty("java.version"));
      System.out.println("OS name     : " + System.getProperty("os.name"));
      System.out.println("OS arch     : " + System.getProperty("os.arch"));
      System.out.println("OS version  : " + System.getProperty("os.version"));

      System.exit(0);
  }
}
