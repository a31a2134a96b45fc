/*
 * Data holder for one block's number, identifier and area figures, with accessors generated by
 * Lombok's @Data.
 */
package uml.tech.pojo.farm;

import lombok.Data;

@Data
public class RepeatBlockInfo {
    private String blockNumber;
    private String did;
    private Double jobArea;
    private Double areaMeter;
    private Double areaMu;
    /**
     * Held as a String, not as a RepeatBlockDetail object.
     */
    private String repeatBlockDetail;
}
