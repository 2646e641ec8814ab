<#-- Entry of the device-tree generation: the shared macros, then the binding the process names
     (mxDtDM.dtsTemplate). Root: mxDtDM (the DT data model), configs[0] (the MCU data model),
     FTLUtilDecNberToHexaString; global mx_osPathDelimiter. -->
<#include "tpl_dts-v1_macros_v1-0.ftl">
<#include mxDtDM.dtsTemplate>
