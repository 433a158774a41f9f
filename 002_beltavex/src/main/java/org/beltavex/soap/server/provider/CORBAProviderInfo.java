/*
 * Holds the eight string settings of a CORBA component provider: service name, provider type,
 * repository URL, home finder URL, component name, home interface name, interface name and facet
 * interface names, each behind a Set and Get pair. Every setter applies the same rule. A null
 * argument throws NullPointerException from length(), while an empty string is still stored after
 * a line is written to standard error. CORBAProvider.getWSDDInfo fills every field except the
 * service name.
 */
package org.beltavex.soap.server.provider;

/**
 * <p>Description: Define the information of corba component provider. It is used to initialize the Corba Provider.</p>
 */
public class CORBAProviderInfo {
    
    /**
     * Not filled by getWSDDInfo, so it stays null unless SetServiceName is called.
     */
    private String serviceName;
    private String providerType;
    private String repositoryURL;
    private String homeFinderURL;
    private String componentName;
    private String homeInterfaceName;
    private String interfaceName;
    /**
     * Stored as one string exactly as given; nothing in this class splits it into separate names.
     */
    private String facetInterfaceNames;

    public void SetServiceName(String vServiceName)
      {
        // Empty input is only reported, not rejected, and the value is assigned either way.
        if (vServiceName.length() == 0)
            System.err.println("");
        serviceName = vServiceName;
      }
     /**
      * Each getter returns null until its setter has been called.
      */
     public String GetServiceName()
       {
          return serviceName;
       }
     // Methods for handling getProviderType
     public void SetProviderType(String vproviderType)
       {
         if (vproviderType.length() == 0)
             System.err.println("");
         providerType = vproviderType;
       }
      public String GetProviderType()
        {
           return providerType;
        }
      // Methods for handling getRepositoryURL
     public void SetRepositoryURL(String vrepositoryURL)
       {
           if (vrepositoryURL.length() == 0)
            System.err.println("");
           repositoryURL = vrepositoryURL;
       }
     public String GetRepositoryURL()
       {
         return repositoryURL;
       }
     // Methods for handling getComponentName
     public void SetComponentName(String vcomponentName)
      {
         if (vcomponentName.length() == 0)
          System.err.println("");
         componentName = vcomponentName;
      }
     public String GetComponentName()
      {
         return componentName;
      }
     // Methods for handling getHomeFinderURL
     public void SetHomeFinderURL(String vhomeFinderURL)
      {
         if (vhomeFinderURL.length() == 0)
            System.err.println("");
         homeFinderURL = vhomeFinderURL;
      }
     public String GetHomeFinderURL()
      {
         return homeFinderURL;
      }
     // Methods for handling getHomeInterfaceName
     public void SetHomeInterfaceName(String vHomeInterfaceName)
      {
         if (vHomeInterfaceName.length() == 0)
            System.err.println("");
         homeInterfaceName = vHomeInterfaceName;
      }
     public String GetHomeInterfaceName()
      {
         return homeInterfaceName;
      }
     // Methods for handling getInterfaceName
     public void SetInterfaceName(String vinterfaceName)
       {
          if (vinterfaceName.length() == 0)
              System.err.println("");
          interfaceName = vinterfaceName;
       }
      public String GetInterfaceName()
       {
          return interfaceName;
       }
      // Methods for handling getFacetInterfaceNames
      public void SetFacetInterfaceNames(String vfacetInterfaceNames)
       {
         if (vfacetInterfaceNames.length() == 0)
            System.err.println("");
         facetInterfaceNames = vfacetInterfaceNames;
       }
      public String GetFacetInterfaceNames()
       {
          return facetInterfaceNames;
       }

  }
