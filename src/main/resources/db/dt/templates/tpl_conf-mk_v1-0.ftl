<#-- OP-TEE platform configuration: the generated device tree and its flavour. -->
<@buildHeader/>

flavor_dts_file-${mx.socRPN?lower_case?remove_beginning("stm32")}_mx = ${mxName}.dts
CFG_EMBED_DTB_SOURCE_FILE ?= ${mxName}.dts
