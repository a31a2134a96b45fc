/*
 * Declares mapper operations on farm business records: batch replace and batch insert of record
 * lists, truncating the table, a delete that returns an int, and batch saves of repeat-block
 * details and summaries.
 */
package uml.tech.mapper.bigdata;

import java.util.List;

import uml.tech.pojo.farm.FarmBusinessInfo;
import uml.tech.pojo.farm.RepeatBlockDetail;
import uml.tech.pojo.farm.RepeatBlockInfo;

public interface BusinessInfoMapperExt {
    int replaceIntoBatch(List<FarmBusinessInfo> farmBusinessInfos);

    int insertIntoBatch(List<FarmBusinessInfo> farmBusinessInfos);

    void truncateTable();

    int deleteFarmWork();

    void saveRepeatBlockDetails(List<RepeatBlockDetail> rbdlist);

    void saveBlockInfos(List<RepeatBlockInfo> blockInfoList);
}
