<#-- Makefile adding the generated device tree to the build of Linux or U-Boot. -->
<@buildHeader/>

dtb-y += ${mxName}.dtb
