/*
 * Declares reads and writes for farm work records; AreaRunner calls getAllWorkInfos, then
 * deleteAllDetail and saveRepeatBlockDetails, then deleteAll and saveBlockInfos, in that order.
 */
package uml.tech.mapper.farmWork;

import java.util.List;

import uml.tech.pojo.farm.FarmBusinessInfo;
import uml.tech.pojo.farm.RepeatBlockDetail;
import uml.tech.pojo.farm.RepeatBlockInfo;

public interface FarmWorkBusinessInfoMapper {
    List<FarmBusinessInfo> selectByExample();

    void updateAddress(FarmBusinessInfo item);

    List<FarmBusinessInfo> getAllWorkInfos();

    void saveRepeatBlockDetails(List<RepeatBlockDetail> rbdlist);

    void saveBlockInfos(List<RepeatBlockInfo> blockInfoList);

    void deleteAll();

    void deleteAllDetail();
}
