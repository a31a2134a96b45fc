/*
 * Holds one farm work block record: its block number, its polygon as the bytes of a WKT text, job
 * start and end times, area, job details and address, with accessors generated by Lombok.
 */
package uml.tech.pojo.farm;

import java.util.Date;

import lombok.Data;

@Data
public class FarmBusinessInfo {
    private String currentBlockNumber;
    private String did;
    private byte[] wktPoly;
    private Date jobStartTime;
    private Date jobEndTime;
    /** Work area in mu. */
    private Double area;
    private String jobType;
    private String jobEquipment;
    private String address;
}
