/*
 * Carries a service name, an on or off flag and an optional service id, plus a static helper that
 * looks up a flag by name in a list.
 */
package com.fennotro.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ServiceStatus implements Serializable {
    public String service_name;
    public Boolean status;
    public String service_id;

    /**
     * Scans the list in order and returns the status of the first entry whose name matches
     * exactly, case-sensitive. An empty list or no match gives false. Every entry needs a non-null
     * service_name, and a matched entry's status is returned as stored, even if null.
     */
    public static Boolean getServiceStatus(String SeriviceName, ArrayList<ServiceStatus> serviceStatuses)
    {
        Boolean status = false;

        for (ServiceStatus serviceStatus: serviceStatuses) {
            if(serviceStatus.service_name.equals(SeriviceName)) {
                status = serviceStatus.status;
                break;
            }
        }

        return status;
    }

    public ServiceStatus(String service_name, Boolean status) {
        this.service_name = service_name;
        this.status = status;
    }

    public ServiceStatus(String service_name, Boolean status, String service_id) {
        this.service_name = service_name;
        this.status = status;
        this.service_id = service_id;
    }

    public String getService_id() {
        return service_id;
    }

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public String getService_name() {
        return service_name;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
