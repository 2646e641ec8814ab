<#-- OP-TEE build settings of the project: the device tree and the DDR. -->
<@buildHeader/>

CFG_EMBED_DTB_SOURCE_FILE ?= ${mxName}.dts
<#if mx.ddrConfigs.general??>
CFG_DRAM_BASE ?= ${FTLUtilDecNberToHexaString(mx.ddrConfigs.general.ddrDecBaseAddress)}
CFG_DRAM_SIZE ?= ${FTLUtilDecNberToHexaString(mx.ddrConfigs.general.ddrDecSize)}
</#if>
