/*
 * Plain data holder pairing two blocks, each with its area, identifier and job start time, end
 * time, type and equipment. Lombok's @Data generates the accessors, equals, hashCode and toString.
 */
package uml.tech.pojo.farm;

import lombok.Data;

@Data
public class RepeatBlockDetail {
    private String block1;
    private Double block1Area;
    private String block1Did;
    private String block2;
    private Double block2Area;
    private String block2Did;
    private String jobStartTime1;
    private String jobStartTime2;
    private String jobEndTime1;
    private String jobEndTime2;
    private String jobType1;
    private String jobType2;
    private String jobEquipment1;
    private String jobEquipment2;
    /**
     * Two separate repeat-area values; nothing here computes them or keeps them consistent with
     * each other.
     */
    private Double repeatAreaMeter;
    private Double repeatAreaMu;
}
